/* Stand-in for the app's native-lib, which MiHomeApp loads with System.loadLibrary("native-lib").
   No Java file declares a native method, so the library exports nothing. */
