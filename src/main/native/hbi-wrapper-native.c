/* Placeholder for the native library "hbi-wrapper-native" that HbiAnalytics.initialize loads.
 * The analytics work is done in Java (midara.analytics.HAController), so it exports nothing. */
int hbi_wrapper_native_placeholder(void) { return 0; }
