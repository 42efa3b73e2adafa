// Stands in for Flutter's StandardMessageCodec (io.flutter.plugin.common). Messages here pass as
// objects, so the codec only names how creation arguments arrive (as Java maps, lists, values).
package io.flutter.plugin.common;

public class StandardMessageCodec {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
