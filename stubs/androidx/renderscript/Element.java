// Stand-in for androidx.renderscript's Element, which no registry here serves: only the members this app calls.
// Every allocation here holds ARGB_8888 pixels, so there is only this one kind of element.
package androidx.renderscript;

public class Element {

    Element() {
    }
}
