/*
 * Matcher that claims no URL, whatever its list contains.
 */
package other;

import java.util.List;

public class SJ_WatchSelect extends ShouldJump{

    public SJ_WatchSelect(List<String> ls_url) {
        super(ls_url);
    }

    @Override
    public boolean shouldJumpMyTab(String url) {
        return false;
    }
}
