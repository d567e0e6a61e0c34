// Stand-in for Google's User Messaging Platform ConsentForm (com.google.android.ump, not served): a consent form, used here only as a type.
package com.google.android.ump;

public interface ConsentForm {
}
