package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draroren.minutocarreira.R;

/**
 * Esta view encapsula o componente de progresso da tela onde o mesmo funciona como uma view que é
 * colocada sobre o conteúdo principal da tela escondendo-o, assim bloqueando a interação do usuário
 * através de toques sobre a view do conteúdo principal, enquanto uma consulta de dados é realizada.
 */
public class ProgressBarView extends RelativeLayout {

    /* View raiz utilizada para trocar a cor de fundo. */
    protected View root;

    /* Componente que fica com uma view de fundo inteira para bloquear qualquer inserção de
        informação do usuário e não visível quando os dados estão sendo carregados pela aplicação de
        forma assíncrona. */
    protected ProgressBar progressBar;

    public ProgressBarView(Context context) {
        super(context);
        init();
    }

    public ProgressBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ProgressBarView(final Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        // The layout is inflated into this view, so root and progressBar are children of it.
        injectViews(inflate(getContext(), R.layout.view_progress_bar, this));
        setColor(ColorUtils.getPrimaryColor(getContext()));
    }

    /**
     * Muda a cor que preenche o progress bar da janela de progresso.
     *
     * @param color Cor no formato inteiro.
     */
    @SuppressWarnings("deprecation")
    public void setColor(int color) {

        // progressBar is null when the layout lacks progress_bar_view.
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void changeBackgroundColor(int color) {
        // Unlike setColor, this does not check for null, so it requires that progress_bar_root
        // exists in the layout.
        root.setBackgroundColor(color);
    }

    public void showProgressBar() {
        setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        setVisibility(GONE);
    }

    private void injectViews(View view) {
        this.root = view.findViewById(R.id.progress_bar_root);
        this.progressBar = view.findViewById(R.id.progress_bar_view);
    }
}
