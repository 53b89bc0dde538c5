package com.talledor.plugins;

public final class R {
}
