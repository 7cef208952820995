/*
 * Holds up to three crops of one image, one per aspect ratio. Each crop is null until it is set,
 * so callers must check before use.
 */
package com.sollario.reader_sdk.component.object.content.template;

/**
 * The crops of an image by aspect ratio (1:1, 2:3, 3:2).
 */
public class TemplateCrops {
    private TemplateCrop crop11;
    private TemplateCrop crop23;
    private TemplateCrop crop32;

    public TemplateCrop getCrop11() { return crop11; }
    public void setCrop11(TemplateCrop crop11) { this.crop11 = crop11; }

    public TemplateCrop getCrop23() { return crop23; }
    public void setCrop23(TemplateCrop crop23) { this.crop23 = crop23; }

    public TemplateCrop getCrop32() { return crop32; }
    public void setCrop32(TemplateCrop crop32) { this.crop32 = crop32; }
}
