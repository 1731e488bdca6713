/*
 * Receives new Firebase messaging tokens and only hands each one to the base class.
 */
package com.ralmeto.tosguide.service;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase Service
 */
public class FireInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
