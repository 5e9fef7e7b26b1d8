package app.model.note;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Who a note is shared with and who shared it. */
public class ShareInfo implements Serializable {

    public List<SharedToPerson> sharedTo = new ArrayList<>();
    public SharedByPerson sharedBy;

    public ShareInfo() {
    }

    public ShareInfo(List<SharedToPerson> sharedTo, SharedByPerson sharedBy) {
        this.sharedTo = sharedTo;
        this.sharedBy = sharedBy;
    }
}
