// Stand-in for the User Messaging Platform SDK (not served here): the error type of consent calls; none is ever
// produced.
package com.google.android.ump;

public class FormError {
}
