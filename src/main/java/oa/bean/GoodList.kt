/*
 * Wraps a mutable list of Goods, which starts empty, as one object.
 */
package oa.bean

import java.util.ArrayList

class GoodList {
    var goods: ArrayList<Goods> = arrayListOf<Goods>()
}
