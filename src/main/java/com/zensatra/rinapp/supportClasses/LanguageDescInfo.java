package com.zensatra.rinapp.supportClasses;

/**
 * A child entry of a LanguageTitleInfo row. No screen reads a field of it yet.
 */
public class LanguageDescInfo {
}
