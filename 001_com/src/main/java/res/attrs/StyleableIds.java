package res.attrs;

import com.velbeno.store.R;

/**
 * Styleable arrays read by index. FLOW_VIEW: 0 the nine-patch frame, 1 left, 2 right, 3 top and
 * 4 bottom inset in dp (the attrs of {@code flow_view_style} sort in that order).
 */
public final class StyleableIds {
    public static final int[] FLOW_VIEW = R.styleable.flow_view_style;
}
