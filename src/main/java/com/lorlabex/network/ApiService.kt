/*
 * Declares the app's HTTP endpoints as a Retrofit interface, which Retrofit implements at runtime
 * by resolving each relative path against its base URL. Requests take one of four shapes: a body
 * from a request object, URL query parameters, a url-encoded form, or a multipart form whose text
 * parts and files the caller builds beforehand. Every method returns a Response wrapper. An HTTP
 * error status therefore comes back as an unsuccessful Response, while a network failure is thrown
 * from the call. Several parameters default to a fixed partner id or role, which is sent whenever
 * a caller leaves that argument out.
 */
package com.lorlabex.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method is suspend, so it must be called from a coroutine. Retrofit runs the request
 * asynchronously and resumes the caller when the response arrives.
 */
interface ApiService {

    // ══════════════════════════════════════════════════════════════════════════
    //  AUTHENTICATION
    // ══════════════════════════════════════════════════════════════════════════

    @POST("login.php")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse>

    /**
     * Like login, the request object is written into the body by the converter Retrofit was built
     * with. The reply is read into the same ApiResponse type.
     */
    @POST("register.php")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  USER PROFILE & KYC
    // ══════════════════════════════════════════════════════════════════════════

    @POST("get_user.php")
    suspend fun getUser(@Body request: GetUserRequest): Response<GetUserResponse>

    /**
     * Sends one multipart request. The six text values go out as parts named by their annotations,
     * while the four image parts carry no name here, so each must already hold its own form name
     * and file name, for example from MultipartBody.Part.createFormData. None of the ten
     * parameters is nullable, so a submission cannot leave out a document.
     */
    @Multipart
    @POST("submit_kyc.php")
    suspend fun submitKyc(
        @Part("user_id")      userId:        RequestBody,
        @Part("partner_id")   partnerId:     RequestBody,
        @Part("full_name")    fullName:      RequestBody,
        @Part("phone_number") phoneNumber:   RequestBody,
        @Part("aadhar_number") aadharNumber: RequestBody,
        @Part("pan_number")   panNumber:     RequestBody,
        @Part profileImage:                  MultipartBody.Part,
        @Part aadharFront:                   MultipartBody.Part,
        @Part aadharBack:                    MultipartBody.Part,
        @Part panImage:                      MultipartBody.Part
    ): Response<KycResponse>

    /**
     * The Int id goes into the query string, so a user id of 42 requests
     * get_kyc_user.php?user_id=42 relative to the base URL.
     */
    @GET("get_kyc_user.php")
    suspend fun getKycUser(@Query("user_id") userId: Int): Response<GetKycUserResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  NOTIFICATIONS
    // ══════════════════════════════════════════════════════════════════════════

    @GET("get_notifications.php")
    suspend fun getNotifications(@Query("user_id") userId: Int): Response<List<ApiNotification>>

    /**
     * Sent as a url-encoded form body, so id 7 becomes notification_id=7. It shares its reply type
     * with markAllNotificationsRead, which sends a user id instead.
     */
    @FormUrlEncoded
    @POST("mark_notification_read.php")
    suspend fun markNotificationRead(@Field("notification_id") notificationId: Int): Response<MarkReadResponse>

    /**
     * The form body holds only user_id. No notification ids are sent with this request.
     */
    @FormUrlEncoded
    @POST("mark_all_notifications_read.php")
    suspend fun markAllNotificationsRead(@Field("user_id") userId: Int): Response<MarkReadResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  WALLET & TRANSFERS
    // ══════════════════════════════════════════════════════════════════════════

    @GET("get_transactions.php")
    suspend fun getTransactions(@Query("user_id") userId: Int): Response<GetTransactionsResponse>

    @GET("get_referral_income.php")
    suspend fun getReferralIncome(@Query("user_id") userId: Int): Response<GetReferralIncomeResponse>

    /**
     * Keyed by the agent code string rather than the numeric user id used by the neighbouring
     * wallet calls. The code is URL-encoded into the query.
     */
    @GET("get_my_referrals.php")
    suspend fun getMyReferrals(@Query("agent_code") agentCode: String): Response<GetReferralsResponse>

    /**
     * partnerId has a default but comes before type, which has none. A caller passing only the
     * type must therefore name it, as in getLeaderboard(type = ...). A single positional argument
     * would bind to partnerId and fail to compile.
     */
    @GET("get_leaderboard.php")
    suspend fun getLeaderboard(
        @Query("partner_id") partnerId: String = "lorlabex_finance",
        @Query("type")       type: String
    ): Response<GetLeaderboardResponse>

    /**
     * createWithdrawal takes the account details as separate form fields, not an id from this
     * list.
     */
    @GET("get_bank_accounts.php")
    suspend fun getBankAccounts(@Query("user_id") userId: Int): Response<GetBankAccountsResponse>

    /**
     * All six values travel as url-encoded form fields. The account number and code are Strings,
     * so leading zeros are kept as typed.
     */
    @FormUrlEncoded
    @POST("add_bank_account.php")
    suspend fun addBankAccount(
        @Field("user_id")             userId: Int,
        @Field("partner_id")          partnerId: String,
        @Field("account_holder_name") accountHolderName: String,
        @Field("account_number")      accountNumber: String,
        @Field("ifsc_code")           ifscCode: String,
        @Field("bank_name")           bankName: String
    ): Response<AddBankAccountResponse>

    /**
     * The amount is a Double written into the form by its string form, so 1500.0 is sent as
     * amount=1500.0 and 10000000.0 as amount=1.0E7. The server receives that text.
     */
    @FormUrlEncoded
    @POST("create_withdrawal.php")
    suspend fun createWithdrawal(
        @Field("user_id")             userId: Int,
        @Field("amount")              amount: Double,
        @Field("account_holder_name") accountHolderName: String,
        @Field("account_number")      accountNumber: String,
        @Field("ifsc_code")           ifscCode: String,
        @Field("full_name")           fullName: String
    ): Response<CreateWithdrawalResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  SUPPORT TICKETS
    // ══════════════════════════════════════════════════════════════════════════

    @GET("get_support_tickets.php")
    suspend fun getSupportTickets(@Query("user_id") userId: Int): Response<GetTicketsResponse>

    /**
     * priority is sent as normal when the caller omits it. The other four fields have no default
     * and are always included.
     */
    @FormUrlEncoded
    @POST("create_support_ticket.php")
    suspend fun createSupportTicket(
        @Field("user_id")  userId: Int,
        @Field("subject")  subject: String,
        @Field("category") category: String,
        @Field("message")  message: String,
        @Field("priority") priority: String = "normal"
    ): Response<CreateTicketResponse>

    /**
     * Reads the replies for one ticket id, whereas getSupportTickets lists tickets by user id.
     */
    @GET("get_ticket_replies.php")
    suspend fun getTicketReplies(@Query("ticket_id") ticketId: Int): Response<GetTicketRepliesResponse>

    /**
     * No user id is sent. The form carries only the ticket id and the message text.
     */
    @FormUrlEncoded
    @POST("reply_ticket_user.php")
    suspend fun sendTicketReply(
        @Field("ticket_id") ticketId: Int,
        @Field("message")   message: String
    ): Response<ApiResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  LEADS (USER-SIDE)
    // ══════════════════════════════════════════════════════════════════════════

    @GET("get_leads.php")
    suspend fun getLeads(@Query("user_id") userId: Int): Response<GetLeadsResponse>

    /**
     * A null referralCode or details leaves that field out of the form entirely rather than
     * sending an empty value. source is sent as app unless the caller passes another value. The
     * other fields are always sent, even when a caller passes an empty string.
     */
    @FormUrlEncoded
    @POST("submit_lead.php")
    suspend fun submitLead(
        @Field("user_id")          userId: Int,
        @Field("partner_id")       partnerId: String,
        @Field("pan_card")         panCard: String,
        @Field("phone")          phone: String,
        @Field("full_name")      fullName: String,
        @Field("email")          email: String,
        @Field("pincode")        pincode: String,
        @Field("product_id")     productId: String,
        @Field("product_name")   productName: String,
        @Field("product_category") productCategory: String,
        @Field("referral_code")  referralCode: String?,
        @Field("source")         source: String = "app",
        @Field("details")        details: String? = null
    ): Response<SubmitLeadResponse>

    /**
     * The home-loan / LAP form's lead with its documents. Each text part is named in snake case
     * after its parameter (affNumber is the referral code); each file part carries its own form
     * name, and a null part is left out of the request.
     */
    @Multipart
    @POST("submit_home_loan_mirror.php")
    suspend fun submitHomeLoanMirror(
        @Part("user_id")                      userId: RequestBody,
        @Part("product_name")                 productName: RequestBody,
        @Part("product_bank")                 productBank: RequestBody,
        @Part("product_category")             productCategory: RequestBody,
        @Part("product_interest_rate")        productInterestRate: RequestBody,
        @Part("aff_number")                   affNumber: RequestBody,
        @Part("full_name")                    fullName: RequestBody,
        @Part("phone")                        phone: RequestBody,
        @Part("email")                        email: RequestBody,
        @Part("gender")                       gender: RequestBody,
        @Part("alternative_phone")            alternativePhone: RequestBody,
        @Part("official_email")               officialEmail: RequestBody,
        @Part("fathers_name")                 fathersName: RequestBody,
        @Part("mothers_name")                 mothersName: RequestBody,
        @Part("dob")                          dob: RequestBody,
        @Part("marital_status")               maritalStatus: RequestBody,
        @Part("spouse_name")                  spouseName: RequestBody,
        @Part("spouse_dob")                   spouseDob: RequestBody,
        @Part("education")                    education: RequestBody,
        @Part("pan_number")                   panNumber: RequestBody,
        @Part("current_address")              currentAddress: RequestBody,
        @Part("permanent_address")            permanentAddress: RequestBody,
        @Part("pincode")                      pincode: RequestBody,
        @Part("residence_type")               residenceType: RequestBody,
        @Part("loan_purpose")                 loanPurpose: RequestBody,
        @Part("property_value")               propertyValue: RequestBody,
        @Part("required_loan_amount")         requiredLoanAmount: RequestBody,
        @Part("property_address")             propertyAddress: RequestBody,
        @Part("property_pin_code")            propertyPinCode: RequestBody,
        @Part("existing_emis")                existingEmis: RequestBody,
        @Part("ref1_name")                    ref1Name: RequestBody,
        @Part("ref1_phone")                   ref1Phone: RequestBody,
        @Part("ref1_relation")                ref1Relation: RequestBody,
        @Part("ref1_address")                 ref1Address: RequestBody,
        @Part("ref2_name")                    ref2Name: RequestBody,
        @Part("ref2_phone")                   ref2Phone: RequestBody,
        @Part("ref2_relation")                ref2Relation: RequestBody,
        @Part("ref2_address")                 ref2Address: RequestBody,
        @Part("employment_type")              employmentType: RequestBody,
        @Part("company_name")                 companyName: RequestBody,
        @Part("employee_id")                  employeeId: RequestBody,
        @Part("designation")                  designation: RequestBody,
        @Part("net_salary")                   netSalary: RequestBody,
        @Part("salary_credit_bank")           salaryCreditBank: RequestBody,
        @Part("current_company_experience")   currentCompanyExperience: RequestBody,
        @Part("total_experience")             totalExperience: RequestBody,
        @Part("company_address")              companyAddress: RequestBody,
        @Part("business_name")                businessName: RequestBody,
        @Part("type_of_business")             typeOfBusiness: RequestBody,
        @Part("nature_of_business")           natureOfBusiness: RequestBody,
        @Part("business_vintage")             businessVintage: RequestBody,
        @Part("annual_turnover")              annualTurnover: RequestBody,
        @Part("monthly_business_income")      monthlyBusinessIncome: RequestBody,
        @Part("business_address")             businessAddress: RequestBody,
        @Part("business_pincode")             businessPincode: RequestBody,
        @Part("gst_number")                   gstNumber: RequestBody,
        @Part("udyam_number")                 udyamNumber: RequestBody,
        @Part("pan_number_biz")               panNumberBiz: RequestBody,
        @Part aadharFront: MultipartBody.Part?,
        @Part aadharBack: MultipartBody.Part?,
        @Part panDocument: MultipartBody.Part?,
        @Part addressProof: MultipartBody.Part?,
        @Part saleAgreement: MultipartBody.Part?,
        @Part propertyPapers: MultipartBody.Part?,
        @Part propertyRegistryTitle: MultipartBody.Part?,
        @Part propertyTax: MultipartBody.Part?,
        @Part employeeIdFile: MultipartBody.Part?,
        @Part salarySlip1: MultipartBody.Part?,
        @Part salarySlip2: MultipartBody.Part?,
        @Part salarySlip3: MultipartBody.Part?,
        @Part bankStatementM1: MultipartBody.Part?,
        @Part itrDocument: MultipartBody.Part?,
        @Part gstCertificate: MultipartBody.Part?,
        @Part udyamCertificate: MultipartBody.Part?,
        @Part bizRegDocument: MultipartBody.Part?
    ): Response<SubmitLeadResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  PRODUCTS & MISC
    // ══════════════════════════════════════════════════════════════════════════

    @GET("get_products.php")
    suspend fun getProducts(@Query("partner_id") partnerId: String = "lorlabex_finance"): Response<GetProductsResponse>

    /**
     * Like getNotifications, the reply body is read as a bare list, so the response must be an
     * array at the top level rather than an object wrapping one.
     */
    @GET("get_banners.php")
    suspend fun getBanners(): Response<List<ApiBanner>>

    // ══════════════════════════════════════════════════════════════════════════
    //  FILE UPLOADS
    // ══════════════════════════════════════════════════════════════════════════

    @Multipart
    @POST("upload_lead_file.php")
    suspend fun uploadLeadFile(@Part file: MultipartBody.Part): Response<UploadResponse>

    /**
     * Unlike the other endpoints, this one puts the lead id in the URL path, and Retrofit
     * URL-encodes the value into {leadId}. The Unit result discards any response body, leaving
     * only the status code and headers to check.
     */
    @POST("superadmin/lead/{leadId}/reshare")
    suspend fun reshareLead(@Path("leadId") leadId: String): Response<Unit>

    /**
     * The completion proof is always sent; the activation proof is optional, and a null part is
     * left out of the request.
     */
    @Multipart
    @POST("upload_lead_proof.php")
    suspend fun uploadLeadProof(
        @Part("lead_id")          leadId:          RequestBody,
        @Part completionProof:    MultipartBody.Part,
        @Part activationProof:    MultipartBody.Part?
    ): Response<ApiResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  FCM TOKEN
    // ══════════════════════════════════════════════════════════════════════════

    @FormUrlEncoded
    @POST("update_fcm_token.php")
    suspend fun updateFcmToken(
        @Field("user_id")    userId:     String,
        @Field("fcm_token")  fcmToken:   String,
        @Field("partner_id") partnerId:  String = "lorlabex_finance"
    ): Response<ApiResponse>

    // ══════════════════════════════════════════════════════════════════════════
    //  LEAD CHAT
    // ══════════════════════════════════════════════════════════════════════════

    @GET("get_lead_messages.php")
    suspend fun getLeadMessages(
        @Query("lead_id")    leadId: String,
        @Query("partner_id") partnerId: String = "lorlabex_finance",
        @Query("reader_type") readerType: String = "user"
    ): Response<GetLeadMessagesResponse>

    /**
     * Both partner id and role have defaults, so a plain call passes only the user id. Here that
     * id is a String rather than the Int used by most other calls.
     */
    @GET("get_unread_lead_messages_count.php")
    suspend fun getUnreadLeadMessagesCount(
        @Query("user_id")    userId: String,
        @Query("partner_id") partnerId: String = "lorlabex_finance",
        @Query("role")       role: String       = "user"
    ): Response<GetUnreadLeadMessagesCountResponse>

    /**
     * The five text fields are RequestBody parts built by the caller. The image defaults to null,
     * in which case Retrofit leaves the part out and the message goes as text only. A non-null
     * image must carry its own form name, since its annotation gives none.
     */
    @Multipart
    @POST("send_lead_message.php")
    suspend fun sendLeadMessage(
        @Part("partner_id")   partnerId:   RequestBody,
        @Part("lead_id")      leadId:      RequestBody,
        @Part("sender_type")  senderType:  RequestBody,
        @Part("sender_id")    senderId:    RequestBody,
        @Part("message")      message:     RequestBody,
        @Part image:                       MultipartBody.Part? = null
    ): Response<SendLeadMessageResponse>
}
