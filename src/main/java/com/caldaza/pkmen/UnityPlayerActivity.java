/*
 * Plain subclass of UnityPlayerNativeActivity that adds no members of its own.
 */
package com.caldaza.pkmen;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
