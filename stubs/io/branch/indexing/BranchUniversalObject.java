// Stand-in for Branch's content object (io.branch.indexing.BranchUniversalObject): its short link
// is made on the device, https://<package>.app.link/<code>, the code a hash of the content and the
// link properties, so the same content shared the same way keeps one link.
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String canonicalIdentifier = "";
    private String title = "";
    private String description = "";
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        String data = String.join("\n", canonicalIdentifier, title, description, indexMode.name(),
                linkProperties.getChannel(), linkProperties.getFeature(), linkProperties.getControlParams().toString());
        String code = Long.toString(data.hashCode() & 0xffffffffL, 36);
        callback.onLinkCreate("https://" + context.getPackageName() + ".app.link/" + code, null);
    }
}
