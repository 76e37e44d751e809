/*
 * Gives this file's top-level declarations the JVM class name UploadResumeDialogKt.
 */
@file:JvmName("UploadResumeDialogKt")

package com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog

private const val ARG_PARAM1 = "param1"
