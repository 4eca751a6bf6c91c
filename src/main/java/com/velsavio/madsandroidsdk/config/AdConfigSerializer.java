/*
 * Returns the KSerializer stored in LiveOpsConfigSerializerImpl.a for kotlinx.serialization
 * callers.
 */
package com.velsavio.madsandroidsdk.config;

public final class AdConfigSerializer {
    @org.jetbrains.annotations.NotNull
    public final kotlinx.serialization.KSerializer serializer() {
        return LiveOpsConfigSerializerImpl.a;
    }
}
