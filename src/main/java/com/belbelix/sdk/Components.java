/*
 * Bundles the device info, logger and optional template service into one immutable object so they
 * can be passed along together. It can only be made through the nested Builder, because the
 * constructor is private.
 */
package com.belbelix.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.template_service.TemplateService;

/**
 * Wraps components into one object so that they can be passed around together.
 */
public class Components {

    @NonNull
    private final DeviceInfo deviceInfo;
    @NonNull
    private final Logger logger;

    @Nullable
    private final TemplateService templateService;

    @NonNull
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Nullable
    public TemplateService getTemplateService() {
        return templateService;
    }

    private Components(@NonNull Logger logger, @NonNull DeviceInfo deviceInfo,
                       @Nullable TemplateService templateService) {
        this.logger = logger;
        this.deviceInfo = deviceInfo;
        this.templateService = templateService;
    }

    /**
     * The setters return the builder so calls can be chained; build passes on whatever was set,
     * and any field left unset stays null.
     */
    public static class Builder {
        @NonNull
        DeviceInfo deviceInfo;

        @Nullable
        TemplateService templateService;

        @NonNull
        Logger logger;

        @NonNull
        public Components build() {
            return new Components(logger, deviceInfo, templateService);
        }

        public Builder setDeviceInfo(@NonNull DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder setLogger(@NonNull Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setTemplateService(@Nullable TemplateService templateService) {
            this.templateService = templateService;
            return this;
        }
    }
}
