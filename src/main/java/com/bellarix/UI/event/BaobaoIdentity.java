/*
 * Copies a baby's uid, class uid and school uid from BaobaoData; a null argument leaves all three
 * at zero.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.user.BaobaoData;

public class BaobaoIdentity {
    public int baobaoUid = 0;
    public int classUid = 0;
    public int schoolUid = 0;

    public BaobaoIdentity(BaobaoData bb) {
        if (bb != null) {
            this.baobaoUid = bb.uid;
            this.classUid = bb.classuid;
            this.schoolUid = bb.schooluid;
        }
    }
}
