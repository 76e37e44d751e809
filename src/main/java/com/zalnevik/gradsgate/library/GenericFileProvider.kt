/*
 * Subclasses FileProvider with no changes, giving the app its own provider class.
 */
package com.zalnevik.gradsgate.library

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
