/*
 * Maps a variant's targeting criteria (ABI, multi-ABI, screen density, SDK version and texture
 * compression format) to @Key fields that the Google API client reads from and writes to JSON. It
 * also overrides the inherited copy and set methods so they return this type.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

public final class VariantTargeting extends GenericJson {

    /**
     * Targeting fields absent from the parsed JSON keep the Java default of null.
     */
    @Key
    private AbiTargeting abiTargeting;

    @Key
    private MultiAbiTargeting multiAbiTargeting;

    @Key
    private ScreenDensityTargeting screenDensityTargeting;

    @Key
    private SdkVersionTargeting sdkVersionTargeting;

    @Key
    private TextureCompressionFormatTargeting textureCompressionFormatTargeting;

    /**
     * Like e_3 and clone, returns the superclass's e_3() result cast to VariantTargeting.
     */
    @Override
    public final GenericData a_6() {
        return (VariantTargeting) super.e_3();
    }

    @Override
    public final GenericJson e_3() {
        return (VariantTargeting) super.e_3();
    }

    @Override
    public final Object clone() {
        return (VariantTargeting) super.e_3();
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
