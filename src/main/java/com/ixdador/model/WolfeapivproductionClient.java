/*
 * Declares the HTTP operations of a remote REST API as annotated interface methods, so that a
 * proxy built from the annotations can run them. Each @Operation gives the verb and a path
 * relative to the @Service endpoint. Arguments marked with @Parameter become path segments, query
 * strings or headers. The single unannotated argument, where a method has one, is the request
 * body. The declared return type is what the response body is read into, and void methods return
 * nothing to the caller. execute skips the annotations and sends a hand-built ApiRequest,
 * returning the raw ApiResponse.
 */
package com.ixdador.model;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.ixdador.model.model.Certificate;
import com.ixdador.model.model.CertificateList;
import com.ixdador.model.model.CoinTracker;
import com.ixdador.model.model.Coins;
import com.ixdador.model.model.CommonResponseModel;
import com.ixdador.model.model.Company;
import com.ixdador.model.model.Coupon;
import com.ixdador.model.model.Course;
import com.ixdador.model.model.CourseCertificateResponse;
import com.ixdador.model.model.Email;
import com.ixdador.model.model.EmailCourseRequest;
import com.ixdador.model.model.EmailCourseResponse;
import com.ixdador.model.model.EndTestStatus;
import com.ixdador.model.model.Events;
import com.ixdador.model.model.GroupRequest;
import com.ixdador.model.model.GroupResponse;
import com.ixdador.model.model.GroupUserResponse;
import com.ixdador.model.model.Interview;
import com.ixdador.model.model.InterviewGameRequest;
import com.ixdador.model.model.InterviewGameResponse;
import com.ixdador.model.model.JobModelResponse;
import com.ixdador.model.model.JobRequest;
import com.ixdador.model.model.JobRequestResponse;
import com.ixdador.model.model.Leaderboard;
import com.ixdador.model.model.OffLineModel;
import com.ixdador.model.model.ProductList;
import com.ixdador.model.model.ProgressRequestModel;
import com.ixdador.model.model.Questions;
import com.ixdador.model.model.Realtime;
import com.ixdador.model.model.ResumeRequest;
import com.ixdador.model.model.ResumeResponse;
import com.ixdador.model.model.SMS;
import com.ixdador.model.model.Schedule;
import com.ixdador.model.model.SessionDetails;
import com.ixdador.model.model.Sync;
import com.ixdador.model.model.TestResultRequest;
import com.ixdador.model.model.TestResultResponse;
import com.ixdador.model.model.Token;
import com.ixdador.model.model.TransactionRequest;
import com.ixdador.model.model.TransactionResponse;
import com.ixdador.model.model.TransactionsList;
import com.ixdador.model.model.UserRequestModel;
import com.ixdador.model.model.UserResponseModel;

/**
 * APIGateway client.
 */
@Service(endpoint = "https://api-gateway.example/RIN")
public interface WolfeapivproductionClient {
    /**
     * A generic invoker to invoke any API.
     * @param request A request to invoke an API.
     * @return A response from an API invocation.
     */
    ApiResponse execute(ApiRequest request);

    /**
     * POST without a body, so only the two header values reach the server. The reply is mapped
     * onto Interview, the same type interviewAccesstokenGet returns.
     */
    @Operation(
            method = "POST",
            path = "/firebasecustomtoken")
    Interview firebasecustomtokenPost(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * The header is spelled User-id here, but HTTP header names are case-insensitive, so it
     * reaches the server as the same header as User-Id. last_updated is forwarded as text exactly
     * as given, so the caller must format it the way the server expects.
     */
    @Operation(
            method = "GET",
            path = "/sync/{id}")
    OffLineModel syncIdGet(@Parameter(location="path",name="id") String id, @Parameter(location="query",name="last_updated") String lastUpdated, @Parameter(location="header",name="User-id") String userId, @Parameter(location="header",name="App-Version") String appVersion);

    @Operation(
            method = "POST",
            path = "/sync/{id}")
    Sync syncIdPost(@Parameter(location="path",name="id") String id, Sync sync, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Arguments bind by annotation name, not by position. All four are Strings, so swapping userId
     * and idUser still compiles but sends the user id to the wrong place. For example, calling
     * with ("x", "u1", "v2", "u1") puts career=x, User-Id=u1, App-Version=v2 and idUser=u1 on the
     * request.
     */
    @Operation(
            method = "GET",
            path = "/certificates/endtest")
    EndTestStatus certificatesEndtestGet(@Parameter(location="query",name="career") String career, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser);

    /**
     * level is the only query value. No idUser query is sent, so the server learns the user only
     * from the User-Id header.
     */
    @Operation(
            method = "GET",
            path = "/certificates/questions")
    Questions certificatesQuestionsGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="query",name="level") String level);

    /**
     * all is a plain text query, so passing "true" produces all=true on the URL. Its accepted
     * values are set by the server, not by this signature.
     */
    @Operation(
            method = "GET",
            path = "/certificates/teststatus")
    EndTestStatus certificatesTeststatusGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="all") String all, @Parameter(location="query",name="idUser") String idUser);

    /**
     * Returns EndTestStatus, like the endtest, teststatus and midtest calls, so callers read all
     * four replies through one model.
     */
    @Operation(
            method = "GET",
            path = "/certificates/teststatus/ge")
    EndTestStatus certificatesTeststatusGeGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends a Questions body and gets Questions back. corpMidtestPost, corpAdaptivetestPost and
     * courseAdaptivetestPost use the same shape at other paths. The GET on this same path returns
     * a CertificateList instead.
     */
    @Operation(
            method = "POST",
            path = "/certificates/adaptive")
    Questions certificatesAdaptivePost(Questions questions, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Takes a TransactionRequest body. productsRedeemcoinsPost also yields a TransactionResponse,
     * but from a Coins body.
     */
    @Operation(
            method = "POST",
            path = "/certificates/transaction")
    TransactionResponse certificatesTransactionPost(TransactionRequest transactionRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * POST with a Certificate body, and a Certificate is read back. The GET on the same path takes
     * action and id queries and returns only a CommonResponseModel.
     */
    @Operation(
            method = "POST",
            path = "/certificates/generate")
    Certificate certificatesGeneratePost(Certificate certificate, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * action and id are free text, so which values are valid is decided by the server rather than
     * by this signature.
     */
    @Operation(
            method = "GET",
            path = "/certificates/generate")
    CommonResponseModel certificatesGenerateGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="action") String action, @Parameter(location="query",name="id") String id);

    @Operation(
            method = "GET",
            path = "/certificates/user/{iduser}")
    CertificateList certificatesUserIduserGet(@Parameter(location="path",name="iduser") String idUser, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Headers only. The list that comes back is tied to whoever the User-Id header names.
     */
    @Operation(
            method = "GET",
            path = "/certificates/adaptive")
    CertificateList certificatesAdaptiveGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Creates a test detail record. certificatesTestDetailsIdPut sends the same body and reply
     * types but targets one record by its path id.
     */
    @Operation(
            method = "POST",
            path = "/certificates/test_details")
    TestResultResponse certificatesTestDetailsPost(TestResultRequest testResultRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    @Operation(
            method = "PUT",
            path = "/certificates/test_details/{id}")
    TestResultResponse certificatesTestDetailsIdPut(@Parameter(location="path",name="id") String id, TestResultRequest testResultRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Uses the same idUser query plus User-Id header pairing as the other status lookups, and
     * returns EndTestStatus.
     */
    @Operation(
            method = "GET",
            path = "/certificates/midtest")
    EndTestStatus certificatesMidtestGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Same Questions-in, Questions-out shape as certificatesAdaptivePost, under the corp path.
     */
    @Operation(
            method = "POST",
            path = "/corp/midtest")
    Questions corpMidtestPost(Questions questions, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * The Email body goes out as given, and the generic CommonResponseModel is all that comes
     * back.
     */
    @Operation(
            method = "POST",
            path = "/sendmail")
    CommonResponseModel sendmailPost(Email email, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Eight String arguments, six of which are query values, so the compiler cannot catch a mix-up
     * in order. page is text too: passing "2" sends page=2.
     */
    @Operation(
            method = "GET",
            path = "/certificates/jobs")
    JobModelResponse certificatesJobsGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="query",name="company") String company, @Parameter(location="query",name="zensatraCareer") String zensatraCareer, @Parameter(location="query",name="level") String level, @Parameter(location="query",name="page") String page, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="location") String location, @Parameter(location="query",name="title") String title);

    /**
     * Request and reply both use SMS. verifyotpPost is a separate call that carries its own SMS
     * body.
     */
    @Operation(
            method = "POST",
            path = "/generateotp")
    SMS generateotpPost(SMS sms, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Checks a code through a second SMS body. Nothing on this interface keeps state between
     * generateotpPost and this call, so anything that links them travels in the bodies or headers.
     */
    @Operation(
            method = "POST",
            path = "/verifyotp")
    SMS verifyotpPost(SMS sms, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Ten arguments, eight of them query strings. The wire names come from the annotations, so
     * pageSize goes out as pagesize and facebookIds as facebookids.
     */
    @Operation(
            method = "GET",
            path = "/leaderboard")
    Leaderboard leaderboardGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="query",name="pagesize") String pageSize, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="query",name="fields") String fields, @Parameter(location="query",name="page") String page, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="from") String from, @Parameter(location="query",name="corp") String corp, @Parameter(location="query",name="startFrom") String startFrom, @Parameter(location="query",name="facebookids") String facebookIds);

    /**
     * Headers only, and it returns the same Leaderboard model as leaderboardGet.
     */
    @Operation(
            method = "GET",
            path = "/leaderboard/percentage")
    Leaderboard leaderboardPercentageGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Here userId comes before appVersion, the reverse of the sibling adaptive calls. The header
     * spelled User-id still matches User-Id, because header names are case-insensitive.
     */
    @Operation(
            method = "POST",
            path = "/corp/adaptivetest")
    Questions corpAdaptivetestPost(Questions questions, @Parameter(location="header",name="User-id") String userId, @Parameter(location="header",name="App-Version") String appVersion);

    /**
     * idCorporate is placed into the path, and the reply is a Company, the same type corpKeyGet
     * returns.
     */
    @Operation(
            method = "GET",
            path = "/corp/company/{idCorporate}")
    Company corpCompanyIdCorporateGet(@Parameter(location="path",name="idCorporate") String idCorporate, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends only the key in the path and an App-Version header. No User-Id header goes out.
     */
    @Operation(
            method = "GET",
            path = "/corp/{key}")
    Company corpKeyGet(@Parameter(location="path",name="key") String key, @Parameter(location="header",name="App-Version") String appVersion);

    /**
     * code fills the path, while amount and product travel as query text. For example, an amount
     * of 100 must be passed as the string "100".
     */
    @Operation(
            method = "GET",
            path = "/coupons/{code}")
    Coupon couponsCodeGet(@Parameter(location="path",name="code") String code, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="amount") String amount, @Parameter(location="query",name="product") String product);

    /**
     * Same Questions body and reply as the other adaptive test calls, under the course path.
     */
    @Operation(
            method = "POST",
            path = "/course/adaptivetest")
    Questions courseAdaptivetestPost(Questions questions, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * career and idUser are query values, and the reply uses its own CourseCertificateResponse
     * model.
     */
    @Operation(
            method = "GET",
            path = "/course/certificate/status")
    CourseCertificateResponse courseCertificateStatusGet(@Parameter(location="query",name="career") String career, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser);

    /**
     * PUT with a path id and an EmailCourseRequest body. It returns EmailCourseResponse, the same
     * type as courseEmailStatusGet.
     */
    @Operation(
            method = "PUT",
            path = "/course/email/{id}")
    EmailCourseResponse courseEmailIdPut(@Parameter(location="path",name="id") String id, EmailCourseRequest emailCourseRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Three query values (course, action and idUser) plus the two headers. The reply model is
     * shared with the PUT above.
     */
    @Operation(
            method = "GET",
            path = "/course/email/status")
    EmailCourseResponse courseEmailStatusGet(@Parameter(location="query",name="course") String course, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="action") String action, @Parameter(location="query",name="idUser") String idUser);

    /**
     * The query name course_name uses an underscore, while the Java name courseName does not. Only
     * the annotation decides what is sent.
     */
    @Operation(
            method = "GET",
            path = "/course/status")
    Course courseStatusGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="query",name="course_name") String courseName, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser);

    /**
     * GET by name query. The reply is read into the Email model.
     */
    @Operation(
            method = "GET",
            path = "/html")
    Email htmlGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="name") String name, @Parameter(location="header",name="User-Id") String userId);

    @Operation(
            method = "GET",
            path = "/certificates/jobs/user/{iduser}")
    JobRequestResponse certificatesJobsUserIduserGet(@Parameter(location="path",name="iduser") String idUser, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends a JobRequest body and gets back only the generic CommonResponseModel.
     */
    @Operation(
            method = "POST",
            path = "/certificates/jobs/user")
    CommonResponseModel certificatesJobsUserPost(JobRequest jobRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Returns a Schedule, the same type interviewSchedulePost sends as its body.
     */
    @Operation(
            method = "GET",
            path = "/interview/status")
    Schedule interviewStatusGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="header",name="User-Id") String userId);

    /**
     * The iduser path value and the Events body are separate arguments. The User-Id header is sent
     * as well.
     */
    @Operation(
            method = "PUT",
            path = "/event/{iduser}")
    CommonResponseModel eventIduserPut(@Parameter(location="path",name="iduser") String idUser, Events event, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    @Operation(
            method = "PUT",
            path = "/sessions/{idUser}")
    CommonResponseModel sessionsIdUserPut(@Parameter(location="path",name="idUser") String idUser, SessionDetails sessions, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends only App-Version and the UserRequestModel body. No User-Id header goes out.
     */
    @Operation(
            method = "POST",
            path = "/users/corpsignin")
    UserResponseModel usersCorpsigninPost(UserRequestModel userRequest, @Parameter(location="header",name="App-Version") String appVersion);

    /**
     * Looks a user up by the email query, again without a User-Id header.
     */
    @Operation(
            method = "GET",
            path = "/users")
    UserResponseModel usersGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="email") String email);

    /**
     * Same body and reply types as usersCorpsigninPost, but at /users.
     */
    @Operation(
            method = "POST",
            path = "/users")
    UserResponseModel usersPost(UserRequestModel userRequest, @Parameter(location="header",name="App-Version") String appVersion);

    /**
     * Updates by path id with a UserRequestModel body. Unlike the other user calls, it also sends
     * User-Id.
     */
    @Operation(
            method = "PUT",
            path = "/users/{id}")
    CommonResponseModel usersIdPut(@Parameter(location="path",name="id") String id, UserRequestModel userRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends only the email query and App-Version, and returns the generic CommonResponseModel.
     */
    @Operation(
            method = "GET",
            path = "/users/reset")
    CommonResponseModel usersResetGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="email") String email);

    /**
     * Takes a CoinTracker body and returns Coins, the type productsRedeemcoinsPost accepts as its
     * body.
     */
    @Operation(
            method = "POST",
            path = "/cointracker")
    Coins cointrackerPost(CoinTracker coins, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * access_code is sent as a query value, and the reply is a GroupResponse.
     */
    @Operation(
            method = "GET",
            path = "/multiplayer/group")
    GroupResponse multiplayerGroupGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="access_code") String accessCode, @Parameter(location="header",name="User-Id") String userId);

    /**
     * The idUser query selects which user's group membership is returned, as a GroupUserResponse.
     */
    @Operation(
            method = "GET",
            path = "/multiplayer/user")
    GroupUserResponse multiplayerUserGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Joining uses GET with access_code and idUser as queries. There is no body.
     */
    @Operation(
            method = "GET",
            path = "/multiplayer/group/join")
    CommonResponseModel multiplayerGroupJoinGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="access_code") String accessCode, @Parameter(location="query",name="idUser") String idUser);

    /**
     * Deletion is also a GET, with the group chosen by the idGroup query.
     */
    @Operation(
            method = "GET",
            path = "/multiplayer/group/delete")
    CommonResponseModel multiplayerGroupDeleteGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="query",name="idGroup") String idGroup);

    /**
     * Creates a group from a GroupRequest body. The list, pending and leave calls reuse the same
     * request model at other paths.
     */
    @Operation(
            method = "POST",
            path = "/multiplayer/group")
    GroupResponse multiplayerGroupPost(GroupRequest groupRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Uses the same GroupRequest body, but a list path, and returns a GroupResponse.
     */
    @Operation(
            method = "POST",
            path = "/multiplayer/group/list")
    GroupResponse multiplayerGroupListPost(GroupRequest groupRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Uses the same request and reply types as the list call. Only the path differs.
     */
    @Operation(
            method = "POST",
            path = "/multiplayer/group/pending")
    GroupResponse multiplayerGroupPendingPost(GroupRequest groupRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Leaving sends a GroupRequest body but returns only the generic CommonResponseModel.
     */
    @Operation(
            method = "POST",
            path = "/multiplayer/group/leave")
    CommonResponseModel multiplayerGroupLeavePost(GroupRequest groupRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Rejection is a GET that carries idUser and idGroup as query values.
     */
    @Operation(
            method = "GET",
            path = "/multiplayer/group/reject")
    CommonResponseModel multiplayerGroupRejectGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="query",name="idGroup") String idGroup);

    /**
     * PUT targets one group by path id and sends a GroupRequest body.
     */
    @Operation(
            method = "PUT",
            path = "/multiplayer/group/{id}")
    GroupResponse multiplayerGroupIdPut(@Parameter(location="path",name="id") String id, GroupRequest groupRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * page is passed as text, so page "1" sends page=1.
     */
    @Operation(
            method = "GET",
            path = "/products")
    ProductList productsGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId, @Parameter(location="query",name="page") String page);

    /**
     * Sends a Coins body, such as one read back from cointrackerPost. The reply is a
     * TransactionResponse.
     */
    @Operation(
            method = "POST",
            path = "/products/redeemcoins")
    TransactionResponse productsRedeemcoinsPost(Coins coins, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * The idUser query selects whose transactions come back, as a TransactionsList.
     */
    @Operation(
            method = "GET",
            path = "/transaction/status")
    TransactionsList transactionStatusGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Lowercase iduser path value plus a ProgressRequestModel body.
     */
    @Operation(
            method = "PUT",
            path = "/progress/{iduser}")
    CommonResponseModel progressIduserPut(@Parameter(location="path",name="iduser") String idUser, ProgressRequestModel progressRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Posts a Realtime body and gets the generic reply back.
     */
    @Operation(
            method = "POST",
            path = "/realtime")
    CommonResponseModel realtimePost(Realtime realtime, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Updates a resume by path id. The reply type matches resumePost and resumeStatusGet.
     */
    @Operation(
            method = "PUT",
            path = "/resume/{id}")
    ResumeResponse resumeIdPut(@Parameter(location="path",name="id") String id, ResumeRequest resumeRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Creates a resume from the same ResumeRequest body used by the PUT.
     */
    @Operation(
            method = "POST",
            path = "/resume")
    ResumeResponse resumePost(ResumeRequest resumeRequest, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * The type query is free text whose accepted values are set by the server.
     */
    @Operation(
            method = "GET",
            path = "/resume/status")
    ResumeResponse resumeStatusGet(@Parameter(location="header",name="User-Id") String userId, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="query",name="idUser") String idUser, @Parameter(location="query",name="type") String type);

    /**
     * void return, so callers get nothing back from the response body.
     */
    @Operation(
            method = "POST",
            path = "/sms")
    void smsPost(SMS sms, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * idUser is sent as a header named idUser, not as the User-Id header or a query value as in
     * most calls.
     */
    @Operation(
            method = "GET",
            path = "/interview/accesstoken")
    Interview interviewAccesstokenGet(@Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="idUser") String idUser);

    /**
     * Sends a Schedule body, the same type interviewStatusGet returns.
     */
    @Operation(
            method = "POST",
            path = "/interview/schedule")
    CommonResponseModel interviewSchedulePost(Schedule schedule, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends an InterviewGameRequest body and reads the reply into InterviewGameResponse.
     */
    @Operation(
            method = "POST",
            path = "/interview/game")
    InterviewGameResponse interviewGamePost(InterviewGameRequest interviewGameRequest, @Parameter(location="header",name="App_Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * No arguments, so the request has no body, path values, query values or annotated headers.
     */
    @Operation(
            method = "POST",
            path = "/talk/validatetoken")
    void talkValidatetokenPost();

    /**
     * The header is spelled App-version, which still matches App-Version because header names are
     * case-insensitive. uuid is the only query value, and nothing is returned.
     */
    @Operation(
            method = "GET",
            path = "/talk/generatetoken")
    void talkGeneratetokenGet(@Parameter(location="query",name="uuid") String uuid, @Parameter(location="header",name="App-version") String appVersion);

    /**
     * Shares its path with the void GET above. This POST sends a Token body and reads a Token
     * back.
     */
    @Operation(
            method = "POST",
            path = "/talk/generatetoken")
    Token talkGeneratetokenPost(Token token, @Parameter(location="header",name="App-Version") String appVersion, @Parameter(location="header",name="User-Id") String userId);

    /**
     * Sends only the idUser query, with neither the App-Version nor the User-Id header.
     */
    @Operation(
            method = "GET",
            path = "/talk/getcoins")
    Coins talkGetcoinsGet(@Parameter(location="query",name="idUser") String idUser);
}
