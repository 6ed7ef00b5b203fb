package ie.ralvolin.game;

	/**
	 * Wrapper class for resource identifiers.
	 */
	public final class R
	{
		/**
		 * Wrapper class for string resources.
		 */
		public static final class string 
		{
			/** The name of the application. */
			public static final int app_name = 0x7f060020;
		};
		
		/**
		 * Wrapper class for raw resources.
		 */
		public static final class raw 
		{
			/** The segment fragment shader. */
			public static final int segment_fsh = 0x7f050001;
			
			/** The segment vertex shader. */
			public static final int segment_vsh = 0x7f050002;
			
			/** The solid fragment shader. */
			public static final int solid_fsh = 0x7f050003;
			
			/** The solid vertex shader. */
			public static final int solid_vsh = 0x7f050004;
			
			/** The sprite fragment shader. */
			public static final int sprite_fsh = 0x7f050005;
			
			/** The sprite vertex shader. */
			public static final int sprite_vsh = 0x7f050006;
			
			/** The text fragment shader. */
			public static final int text_fsh = 0x7f050007;
			
			/** The text vertex shader. */
			public static final int text_vsh = 0x7f050008;
			
			/** The tiling fragment shader. */
			public static final int tiling_fsh = 0x7f050009;
			
			/** The tiling vertex shader. */
			public static final int tiling_vsh = 0x7f05000a;
		};
	};
