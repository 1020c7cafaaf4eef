/*
 * Stands in for the native code of the Baidu speech SDK that ReadTxt's MainActivity loads (libgnustl_shared,
 * libbd_etts, libbds). The Java stand-in of the SDK hands speech on to Android's TextToSpeech, so these libraries
 * hold nothing: build.sh compiles this file under each of the three names.
 */
int standin_native_empty(void)
{
	return 0;
}
