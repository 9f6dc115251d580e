package com.amazon.device.iap.model;

/*
 * Stands in for the product model of Amazon's in-app purchasing SDK (no registry serves it); the
 * app only passes it along.
 */
public class Product {
}
