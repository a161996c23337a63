/*
 * Page script of the EPUB reader for fixed-layout pages. ReaderUtil loads it after SearchWebView.js,
 * whose functions it keeps: a fixed-layout document is one page, scaled to fit the window.
 */
function getPageCount() {
    return 1;
}

function scrollToPage(page) {
    var out = EpubReader.bridge();
    if (out) {
        out.setCurrentPage(0);
        out.onPageScroll();
    }
}

/* Scales the page to fit the window, centres it and shows it (the body starts hidden). */
function fitFixedPage() {
    var body = document.body;
    if (!body) {
        return;
    }
    var width = Math.max(body.scrollWidth, document.documentElement.scrollWidth, 1);
    var height = Math.max(body.scrollHeight, document.documentElement.scrollHeight, 1);
    var scale = Math.min(window.innerWidth / width, window.innerHeight / height, 1);
    body.style.transformOrigin = '0 0';
    body.style.webkitTransformOrigin = '0 0';
    body.style.transform = 'scale(' + scale + ')';
    body.style.webkitTransform = 'scale(' + scale + ')';
    body.style.marginLeft = Math.max(0, (window.innerWidth - width * scale) / 2) + 'px';
    body.style.visibility = 'visible';
    document.documentElement.style.overflow = 'hidden';
}

window.addEventListener('load', fitFixedPage);
