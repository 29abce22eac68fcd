/*
 * A FileProvider subclass with no added code; all behaviour is inherited.
 */
package com.zensatra.rinapp.commonClasses;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
