// Stand-in for the API Gateway client runtime's @Parameter (not served by the registries):
// where a method argument goes in the request ("path", "query" or "header") and under which name.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parameter {
    String location();

    String name();
}
