// Stand-in for the API Gateway client runtime's ApiClientFactory (not served by the registries).
// build() returns a java.lang.reflect.Proxy of the client interface: each call becomes an HTTP
// request built from its @Operation and @Parameter annotations (path, query and header values by
// name, the one unannotated argument as the JSON body), sent with HttpURLConnection to the
// endpoint, and its JSON reply is read into the return type with Gson. Requests are not signed:
// the credentials provider is taken and not used. A reply status of 300 or more throws, as the
// runtime does.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ApiClientFactory {
    private static final Gson GSON = new Gson();
    private String endpoint;

    public ApiClientFactory credentialsProvider(Object credentialsProvider) {
        return this;
    }

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public <T> T build(Class<T> apiClass) {
        String base = endpoint != null ? endpoint : apiClass.getAnnotation(Service.class).endpoint();
        Object client = Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (args != null && args.length == 1 && args[0] instanceof ApiRequest) {
                        return send(base, (ApiRequest) args[0]);
                    }
                    ApiResponse response = send(base, request(method, args));
                    if (response.getStatusCode() >= 300) {
                        // The runtime throws its unchecked ApiClientException here. This stub
                        // throws a checked IOException instead, which reaches the caller wrapped
                        // in an UndeclaredThrowableException when the interface method does not
                        // declare IOException.
                        throw new IOException("HTTP " + response.getStatusCode() + ": " + response.getContent());
                    }
                    if (method.getReturnType() == void.class) {
                        return null;
                    }
                    return GSON.fromJson(response.getContent(), method.getGenericReturnType());
                });
        return apiClass.cast(client);
    }

    private static ApiRequest request(Method method, Object[] args) throws IOException {
        Operation operation = method.getAnnotation(Operation.class);
        ApiRequest request = new ApiRequest(operation.method(), operation.path());
        java.lang.annotation.Annotation[][] annotations = method.getParameterAnnotations();
        for (int index = 0; index < annotations.length; index++) {
            Parameter parameter = null;
            for (java.lang.annotation.Annotation annotation : annotations[index]) {
                if (annotation instanceof Parameter) {
                    parameter = (Parameter) annotation;
                }
            }
            Object value = args[index];
            if (parameter == null) {
                request.body = GSON.toJson(value);
            } else if (value == null) {
                continue;
            } else if (parameter.location().equals("path")) {
                request.path = request.path.replace("{" + parameter.name() + "}",
                        URLEncoder.encode(value.toString(), "UTF-8").replace("+", "%20"));
            } else if (parameter.location().equals("query")) {
                request.query.put(parameter.name(), value.toString());
            } else {
                request.headers.put(parameter.name(), value.toString());
            }
        }
        return request;
    }

    private static ApiResponse send(String base, ApiRequest request) throws IOException {
        StringBuilder url = new StringBuilder(base.replaceAll("/+$", "")).append(request.path);
        char separator = '?';
        for (Map.Entry<String, String> entry : request.query.entrySet()) {
            url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod(request.method);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(content);
                }
            }
            return new ApiResponse(status, content.toString(StandardCharsets.UTF_8.name()));
        } finally {
            connection.disconnect();
        }
    }
}
