/*
 * Firestore stand-in: replaces the few members of Cloud Firestore (com.google.firebase.firestore)
 * that the app calls, because firebase-firestore is not served by any registry reachable here. It
 * keeps the documents in memory for the life of the JVM and talks to no server. Besides the
 * members the app calls (getInstance, collection, document(), id, set, FieldValue.serverTimestamp)
 * it has document(path) and get(), as the real library reads a document back. It is not the real
 * library.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.concurrent.ConcurrentHashMap

/** The database: collections of documents by id, held in memory. One instance per JVM. */
class FirebaseFirestore private constructor() {
    internal val collections = ConcurrentHashMap<String, ConcurrentHashMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, val path: String) {

    /** A new document reference with a random 20-character id, as Firestore makes them. */
    fun document(): DocumentReference =
        document((1..20).map { AUTO_ID_CHARS.random() }.joinToString(""))

    /**
     * Any string is taken as a bare id, unlike Firestore, which reads slashes as a subcollection
     * path.
     */
    fun document(documentPath: String): DocumentReference = DocumentReference(db, path, documentPath)

    private companion object {
        const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    private val collectionPath: String,
    val id: String
) {
    /**
     * Replaces the whole document with data. A FieldValue.serverTimestamp() value is stored as the
     * time of the write. The returned task is already complete.
     */
    fun set(data: Map<String, Any?>): Task<Void?> {
        // Only top-level serverTimestamp values are replaced, unlike Firestore, which also
        // resolves them in nested maps; values come back as written, where Firestore returns whole
        // numbers as Long.
        val stored = data.mapValues { (_, value) -> if (value === FieldValue.serverTimestamp()) Timestamp.now() else value }
        db.collections.getOrPut(collectionPath) { ConcurrentHashMap() }[id] = stored
        return Tasks.forResult(null)
    }

    /** The document as stored now; its data is null when nothing was written under this id. */
    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(id, db.collections[collectionPath]?.get(id)))
}

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?)

/** A value that the database fills in when the document is written. */
abstract class FieldValue internal constructor() {
    private object ServerTimestamp : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}
