// The local reader's page script: the app appends it after each chapter page loads and talks to
// it through window.local (LocalReaderActivity.LocalInterface) and window.mg.
(function () {
    var baseSize = 18;
    var catalog = [];
    var lastToc = null;

    function paragraphs() {
        return document.querySelectorAll("[id]");
    }

    window.mg = {
        init: function (data) {
            catalog = data.catalog || [];
            mg.changeFontSize(data.fontSize || 1);
            if (data.pos) {
                var el = document.getElementById(data.pos);
                if (el) el.scrollIntoView();
            }
        },
        changeFontSize: function (size) {
            document.body.style.fontSize = (baseSize * size) + "px";
        },
        // The id of the first element shown at the top of the screen, "" at the chapter start.
        currentPos: function () {
            var list = paragraphs();
            for (var i = 0; i < list.length; i++) {
                if (list[i].getBoundingClientRect().bottom > 0) return list[i].id;
            }
            return "";
        }
    };

    document.addEventListener("click", function () {
        local._toggleControlBar();
    });

    window.addEventListener("scroll", function () {
        // The last table-of-contents anchor above the top of the screen is the chapter being read.
        var current = null;
        for (var i = 0; i < catalog.length; i++) {
            var el = catalog[i] ? document.getElementById(catalog[i]) : null;
            if (el && el.getBoundingClientRect().top <= 0) current = catalog[i];
        }
        if (current !== null && current !== lastToc) {
            lastToc = current;
            local._changeToc(current);
        }
    });

    local._jsInjectCompelete();
})();
