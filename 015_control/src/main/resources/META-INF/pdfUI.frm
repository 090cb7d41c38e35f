<div id="${PDFViewUI_namespace}-${PDFViewUI_controlID}" class="pdf-view" data-doc="$!PDFViewUI_docID" data-mimetype="$!PDFViewUI_mimetype"><canvas></canvas></div>
#if("$!PDFViewUI_docDownload" == "true")<a class="doc-download" href="$!PDFViewUI_docLoad">Download</a>#end

<script type="text/javascript">
jQuery(function($){
  var canvas = $('#${PDFViewUI_namespace}-${PDFViewUI_controlID} canvas')[0];
  PDFJS.getDocument('$!PDFViewUI_docLoad').then(function(pdf){
    pdf.getPage(1).then(function(page){
      var viewport = page.getViewport(1.5);
      canvas.width = viewport.width; canvas.height = viewport.height;
      page.render({canvasContext: canvas.getContext('2d'), viewport: viewport});
    });
  });
});
</script>
