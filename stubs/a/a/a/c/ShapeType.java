// Stand-in for the intro overlay library's shape type: the outline drawn around the target (not drawn here).
package a.a.a.c;

public enum ShapeType {
    CIRCLE, RECTANGLE
}
