/*
 * Describes how inline installs are displayed, as either a bottom sheet or an engagement panel.
 * The value is immutable and is produced through Builder. The static factories and builder() all
 * go through the same Builder, whose build() takes the autoBuild() result and rejects a value that
 * carries both configurations. Callers of build() and of the factories must therefore handle a
 * null result.
 */
package com.google.android.play.core.hsdp.model;

import unnamed.ErrorLogger;

public abstract class InlineInstallsDisplayConfig {

  public abstract BottomSheetDisplayConfig bottomSheet();

  public abstract EngagementPanelDisplayConfig engagementPanel();

  /**
   * Returns a new {@link InlineInstallsDisplayConfig.Builder} instance.
   */
  public static Builder builder() {
    return new h();
  }

  /** Creates a configuration that uses the given bottom sheet configuration. */
  public static InlineInstallsDisplayConfig forBottomSheet(BottomSheetDisplayConfig config) {
    Builder builder = builder();
    builder.setBottomSheet(config);
    return builder.build();
  }

  /** Creates a configuration that uses the given engagement panel configuration. */
  public static InlineInstallsDisplayConfig forEngagementPanel(EngagementPanelDisplayConfig config) {
    Builder builder = builder();
    builder.setEngagementPanel(config);
    return builder.build();
  }

  /**
   * Builder for {@link com.google.android.play.core.hsdp.model.InlineInstallsDisplayConfig}.
   */
  public abstract static class Builder {
    /**
     * Sets the bottom sheet configuration.
     *
     * @param sheet The bottom sheet configuration.
     * @return The builder.
     */
    public abstract Builder setBottomSheet(BottomSheetDisplayConfig sheet);

    /**
     * Sets the engagement panel configuration.
     *
     * @param panel The engagement panel configuration.
     * @return The builder.
     */
    public abstract Builder setEngagementPanel(EngagementPanelDisplayConfig panel);

    public abstract InlineInstallsDisplayConfig autoBuild();

    /** Builds the configuration; returns null if both bottomSheet and engagementPanel are set. */
    public InlineInstallsDisplayConfig build() {
      // autoBuild() produces the raw value, and the check below is the only validation. A value
      // with neither configuration set passes it unchanged.
      InlineInstallsDisplayConfig config = autoBuild();
      if (config.bottomSheet() != null && config.engagementPanel() != null) {
        ErrorLogger.logError(
            "InlineInstallsDisplayConfig cannot configure both bottomSheet and engagementPanel.");
        // Rejection logs and returns null instead of throwing, so the error reaches the caller
        // only through the null result.
        config = null;
      }
      return config;
    }
  }
}
