package com.draroren.minutocarreira.authenticated.repository;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.authenticated.shop.ContentShop;

import java.util.List;

import rx.Observable;

/**
 * Each call returns one Observable fed by a single network request.
 */
public interface ShopRepository {

	// Content details
	Observable<ContentShop> getContentDetails(final String accessToken, final int id);

	// Content details from category
	Observable<List<FeaturedItem>> getContentDetailsFromCategory(final String accessToken, final int categoryId, final int offset,
			final int nLines);

	// Content details from filter
	Observable<List<FeaturedItem>> getContentDetailsFromFilter(final String accessToken, final String filterId);

	// Content details from featured
	Observable<List<FeaturedItem>> getContentDetailsFromFeatured(final String accessToken, final String featuredId);

	// Content details from search - POST
	Observable<List<FeaturedItem>> getContentDetailsFromSearch(final String accessToken, final String freeText);

}
