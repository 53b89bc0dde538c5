package com.talledor.lipstikChallenge.resources;

public final class R {
    public static final class drawable {
        public static final int splash_bg = 2130771968;
    }
}
