package com.melvivik.ppe.servercommunication.serieslist.model

/**
 * One page of a user's product accesses.
 */
class ProductIdList {
    /**
     * The defaults give an empty page until parsed data sets the fields.
     */
    var data: Data = Data()

    class Data {
        var products: List<Product> = ArrayList()
    }

    class Product {
        var productId: String = ""
        var userId: String = ""
    }
}
