package com.lorrero.proserv.ipdsp.AppObjects;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the text of a password input box.
 */
public class MyPASSWORDTransformationMethod extends PasswordTransformationMethod {
}
