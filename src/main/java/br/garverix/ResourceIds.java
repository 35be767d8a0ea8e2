package br.garverix;

/** Holds the styleable that elementos.TextViewChanged reads; aapt generates it from res/values/attrs.xml. */
public final class ResourceIds { public static final class TextViewChangedAttrs { public static final int[] TextViewChanged = R.styleable.TextViewChanged; } }
