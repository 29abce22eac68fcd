// Stand-in for the API Gateway client runtime's ApiRequest (not served by the registries):
// one HTTP request to the API, as ApiClientFactory's clients build it from their annotations.
package com.amazonaws.mobileconnectors.apigateway;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    final String method;
    String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    String body;

    public ApiRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }
}
