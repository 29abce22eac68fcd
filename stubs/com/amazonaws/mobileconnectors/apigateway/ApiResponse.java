// Stand-in for the API Gateway client runtime's ApiResponse (not served by the registries):
// the status code and body text of one HTTP reply.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiResponse {
    private final int statusCode;
    private final String content;

    ApiResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
