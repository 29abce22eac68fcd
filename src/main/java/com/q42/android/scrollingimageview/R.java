package com.q42.android.scrollingimageview;

public final class R {

    private R() {}

    public static final class attr {

        private attr() {}

        public static final int initialState = 0x7f04021c;
        public static final int randomness = 0x7f040302;
        public static final int sceneLength = 0x7f040329;
        public static final int speed = 0x7f04036d;
        public static final int src = 0x7f040372;
    }

    public static final class id {

        private id() {}

        public static final int started = 0x7f0a079c;
        public static final int stopped = 0x7f0a07a3;
    }

    public static final class styleable {

        private styleable() {}

        public static final int[] ParallaxView = {
                0x7f04021c, 0x7f040302, 0x7f040329, 0x7f04036d, 0x7f040372
        };
        public static final int ParallaxView_initialState = 0;
        public static final int ParallaxView_randomness = 1;
        public static final int ParallaxView_sceneLength = 2;
        public static final int ParallaxView_speed = 3;
        public static final int ParallaxView_src = 4;
    }
}
