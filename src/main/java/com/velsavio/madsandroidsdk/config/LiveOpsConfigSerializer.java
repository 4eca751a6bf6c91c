/*
 * Returns the KSerializer held in ConfigSerializerImpl.a for kotlinx.serialization callers.
 */
package com.velsavio.madsandroidsdk.config;

public final class LiveOpsConfigSerializer {
    @org.jetbrains.annotations.NotNull
    public final kotlinx.serialization.KSerializer serializer() {
        return ConfigSerializerImpl.a;
    }
}
