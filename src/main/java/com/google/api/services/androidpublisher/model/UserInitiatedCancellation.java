/*
 * Holds the two JSON-mapped fields of a user-initiated cancellation, a CancelSurveyResult and a
 * cancelTime string, for the Google API client's JSON mapping, and narrows the inherited copy and
 * set methods to this type.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

public final class UserInitiatedCancellation extends GenericJson {

    @Key
    private CancelSurveyResult cancelSurveyResult;

    @Key
    private String cancelTime;

    /**
     * Returns the superclass's e_3() copy typed as this class; e_3 and clone do the same.
     */
    @Override
    public final GenericData a_6() {
        return (UserInitiatedCancellation) super.e_3();
    }

    @Override
    public final GenericJson e_3() {
        return (UserInitiatedCancellation) super.e_3();
    }

    @Override
    public final Object clone() {
        return (UserInitiatedCancellation) super.e_3();
    }

    @Override
    public final GenericJson f_4(Object obj, String str) {
        super.f_4(obj, str);
        return this;
    }

    @Override
    public final GenericData d(Object obj, String str) {
        super.f_4(obj, str);
        return this;
    }
}
