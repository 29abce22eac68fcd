// Stand-in for the AWS SDK's ObjectMetadata (the served SDK talks to AWS alone): the app hands
// an empty one to an upload, which sends the file's bytes alone.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
}
