/*
 * Fetches shop content from the remote API: one item's details, or lists of featured items by
 * category page, filter, featured entry or free-text search. Each method creates a PublishSubject,
 * queues the request with a ServiceCallback that feeds it, and returns the subject at once, so
 * results arrive later. Every call shares the same leading arguments: the app identifier, the
 * platform string android, the server locale and the access token.
 */
package com.draroren.minutocarreira.authenticated.repository.services;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServiceCallback;
import com.draroren.minutocarreira.authenticated.api.DrarorenB2cApi;
import com.draroren.minutocarreira.authenticated.repository.ShopRepository;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;
import com.draroren.minutocarreira.initializer.sync.payload.receive.ContentDetailsPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.FeaturedPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.SearchQueryPayload;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ServiceShopRepository implements ShopRepository {

    @Override
    public Observable<ContentShop> getContentDetails(String accessToken, int id) {
        // Only this method emits a single ContentShop, while the list methods below emit
        // List<FeaturedItem>. All of them pass ContentDetailsPayload as the response class, which
        // leaves ServiceCallback to produce the subject's type.
        final PublishSubject<ContentShop> listener = PublishSubject.create();
        DrarorenB2cApi.getServices().getContentDetails(
                ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken,
                id)
        		.enqueue(new ServiceCallback<>(listener, ContentDetailsPayload.class));
        return listener;
    }

    @Override
    public Observable<List<FeaturedItem>> getContentDetailsFromCategory(String accessToken, int categoryId, int offset, int nLines) {
        final PublishSubject<List<FeaturedItem>> listener = PublishSubject.create();
        // offset and nLines are forwarded unchanged as paging values, with no range check here, so
        // negative or zero values reach the API as given.
        DrarorenB2cApi.getServices()
            .getContentDetailsFromCategory(
                ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken,
                categoryId,
                offset,
                nLines)
            .enqueue(new ServiceCallback<>(listener, ContentDetailsPayload.class));
        return listener;
    }

    @Override
    public Observable<List<FeaturedItem>> getContentDetailsFromFilter(String accessToken, String filterId) {
        final PublishSubject<List<FeaturedItem>> listener = PublishSubject.create();
        DrarorenB2cApi.getServices()
            .getContentDetailsFromFilter(
                ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken,
                filterId)
            .enqueue(new ServiceCallback<>(listener, ContentDetailsPayload.class));
        return listener;
    }

    @Override
    public Observable<List<FeaturedItem>> getContentDetailsFromFeatured(String accessToken, String featuredId) {
        final PublishSubject<List<FeaturedItem>> listener = PublishSubject.create();
        // The featured id travels inside a FeaturedPayload body rather than as a plain argument,
        // unlike filterId above.
        DrarorenB2cApi.getServices()
            .getContentDetailsFromFeatured(
                ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken, new FeaturedPayload(featuredId))
            .enqueue(new ServiceCallback<>(listener, ContentDetailsPayload.class));
        return listener;
    }

    @Override
    public Observable<List<FeaturedItem>> getContentDetailsFromSearch(String accessToken, String freeText) {
        final PublishSubject<List<FeaturedItem>> listener = PublishSubject.create();
        // The search text is wrapped in a SearchQueryPayload body, and null or empty text is
        // passed along without a check.
        DrarorenB2cApi.getServices()
            .getContentDetailsFromSearch(
                ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken,
                new SearchQueryPayload(freeText))
            .enqueue(new ServiceCallback<>(listener, ContentDetailsPayload.class));
        // As in every method here, the subject is returned before the reply arrives, and
        // PublishSubject does not replay, so subscribe immediately.
        return listener;
    }

}
