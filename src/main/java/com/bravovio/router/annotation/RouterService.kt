package com.bravovio.router.annotation

/**
 * Marks a class that a registrar under app/router/registry binds as a service.
 */
annotation class RouterService
