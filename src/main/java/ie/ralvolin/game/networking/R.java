package ie.ralvolin.game.networking;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class raw {
        public static final int segment_fsh=0x7f050001;
        public static final int segment_vsh=0x7f050002;
        public static final int solid_fsh=0x7f050003;
        public static final int solid_vsh=0x7f050004;
        public static final int sprite_fsh=0x7f050005;
        public static final int sprite_vsh=0x7f050006;
        public static final int text_fsh=0x7f050007;
        public static final int text_vsh=0x7f050008;
        public static final int tiling_fsh=0x7f050009;
        public static final int tiling_vsh=0x7f05000a;
    }
    public static final class string {
        public static final int app_name=0x7f060020;
    }
}
