/* Stand-in for MFCL's redirect service interface (not the real MFCL), found with ServiceLoader. */
package github.com.gengyoubo.mfcl.api.spi;

import github.com.gengyoubo.mfcl.api.LegacyRedirects;

public interface LegacyRedirectProvider {

    void register(LegacyRedirects redirects);
}
