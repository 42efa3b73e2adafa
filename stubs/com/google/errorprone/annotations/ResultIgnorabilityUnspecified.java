// Stands in for error_prone_annotations' ResultIgnorabilityUnspecified, which no served version holds.
package com.google.errorprone.annotations;

public @interface ResultIgnorabilityUnspecified {}
