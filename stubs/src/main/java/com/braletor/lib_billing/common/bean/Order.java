package com.braletor.lib_billing.common.bean;

/**
 * Stand-in for the billing framework's order bean (com.braletor.lib_billing.common.bean.Order).
 * The project only declares a field of this type and never fills or reads it, so it has no
 * members.
 */
public class Order {
}
