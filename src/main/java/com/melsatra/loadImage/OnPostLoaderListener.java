package com.melsatra.loadImage;

/**
 * Base for anonymous download listeners; subclasses supply the four callbacks.
 */
public abstract class OnPostLoaderListener implements LoadHelper.LoaderProgess {
}
