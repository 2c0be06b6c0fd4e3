package loader;

/**
 * The reader's slot for a banner ad loader. The reader declares the field (adLoader) but never
 * fills or reads it; the banner is loaded by ads.AdManager.
 */
public class AdLoader {
}
