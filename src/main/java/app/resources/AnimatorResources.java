/*
 * Holds int ids for animator and motion-spec resources as public static final fields of a final
 * class with no methods, which callers read directly. Values rise with declaration order and every
 * one is distinct. The four fields set in the static block are read through this class at run
 * time, while the rest are copied into callers by javac.
 */
package app.resources;

/*
 * Animator resources.
 */
public final class AnimatorResources {

    public static final int design_appbar_state_list_animator = 0x7f020000;
    /**
     * Blank final: javac requires exactly one assignment in the static block, and since it is not
     * a constant expression it cannot be a switch case label.
     */
    public static final int design_fab_hide_motion_spec;
    public static final int design_fab_show_motion_spec;
    public static final int linear_indeterminate_line1_head_interpolator = 0x7f020003;
    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f020004;
    public static final int linear_indeterminate_line2_head_interpolator = 0x7f020005;
    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f020006;
    public static final int mtrl_btn_state_list_anim = 0x7f020007;
    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020008;
    public static final int mtrl_card_state_list_anim = 0x7f020009;
    public static final int mtrl_chip_state_list_anim = 0x7f02000a;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f02000b;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f02000c;
    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f02000d;
    public static final int mtrl_extended_fab_show_motion_spec = 0x7f02000e;
    public static final int mtrl_extended_fab_state_list_animator = 0x7f02000f;
    public static final int mtrl_fab_hide_motion_spec = 0x7f020010;
    public static final int mtrl_fab_show_motion_spec = 0x7f020011;
    public static final int mtrl_fab_transformation_sheet_collapse_spec;
    public static final int mtrl_fab_transformation_sheet_expand_spec;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // These literals fill 0x7f020001, 0x7f020002, 0x7f020012 and 0x7f020013, the values
        // skipped by the initialized fields, so no two fields share a value.
        design_fab_hide_motion_spec = 0x7f020001;
        design_fab_show_motion_spec = 0x7f020002;
        mtrl_fab_transformation_sheet_collapse_spec = 0x7f020012;
        mtrl_fab_transformation_sheet_expand_spec = 0x7f020013;
    }

}
