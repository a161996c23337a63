package com.draroren.minutocarreira.authenticated.sections.listing.home;

import static com.draroren.minutocarreira.AppDriver.findAll;
import static com.draroren.minutocarreira.AppDriver.texts;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerListView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BigCardListView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.CardItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseRowView;
import com.draroren.minutocarreira.authenticated.sections.listing.shopdetails.ShopDetailsActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist.ShopListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The featured home: the server's rows for the home section, and a tap on an item opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeListFragmentTest extends WithBackend {

    @Test
    public void homeShowsTheServersRowsAndATapOpensTheItem() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<FeaturedBaseRowView> rows = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            rows.clear();
            // The list is refilled on each poll, so after the wait it holds exactly the four rows
            // that were counted.
            rows.addAll(findAll(activity.getWindow().getDecorView(), FeaturedBaseRowView.class));
            return rows.size() == 4;
        }));
        // The home section's rows in the server's order: banner, cards, categories, large cards.
        assertTrue(rows.get(0) instanceof BannerListView);
        // Row 1: its title, its link, then the five card titles in server order.
        assertEquals(Arrays.asList("Para começar", "Ver todos", "Guia de carreira", "Podcast: entrevistas",
                "Aula: escrita profissional", "Apresentação: currículo", "Pesquisa de satisfação"), texts(rows.get(1)));
        // The categories row shows the same three categories, in the same order, as the categories
        // list screen.
        assertEquals(Arrays.asList("Categorias", "Ver todos", "Carreira", "Entrevistas", "Comunicação"), texts(rows.get(2)));
        assertTrue(rows.get(3) instanceof BigCardListView);
        // Only the large-card row's title is compared, not its items.
        assertEquals("Áudios e vídeos", texts(rows.get(3)).get(0));

        List<BannerItemView> banners = findAll(rows.get(0), BannerItemView.class);
        // The first banner's item must carry "7" as its parameters.
        banners.get(0).performClick();
        assertEquals("7", opened(ShopDetailsActivity.class).getParameters());

        List<CardItemView> categories = findAll(rows.get(2), CardItemView.class);
        // Index 1 is "Entrevistas", whose id "2" is also the one the categories tests use.
        categories.get(1).performClick();
        assertEquals("2", opened(ShopListActivity.class).getParameters());
    }

    /** The item of the screen that the tap started. */
    private static FeaturedItem opened(Class<? extends Activity> screen) throws InterruptedException {
        return AppDriver.started(screen).getParcelableExtra("featuredItem");
    }

}
