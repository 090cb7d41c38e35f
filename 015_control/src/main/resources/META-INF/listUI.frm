<div id="${MessageListUI_namespace}-${MessageListUI_controlID}" class="message-list" style="width:${MessageListUI_Width}">
<div class="message-list-toolbar"></div>
<input type="text" name="keyword" placeholder="${MessageListUI_seachTitle}"/>
<ul class="message-list-items"></ul>
</div>
<script type="text/javascript">
jQuery(function($){
  var box = $('#${MessageListUI_namespace}-${MessageListUI_controlID}');
  $.each($MessageListUI_toolbar.items, function(i, item){
    $('<button type="button"/>').text(item.text || '').click(window[item.handler]).appendTo(box.find('.message-list-toolbar'));
  });
  var fn = function(name, row, def){ return name && window[name] ? window[name](row) : def; };
  var load = function(start, limit){
    var params = {keyword: box.find('input[name=keyword]').val()};
    params['${MessageListUI_startParam}'] = start; params['${MessageListUI_limitParam}'] = limit;
    ${MessageListUI_onLoad}(params, function(rows){
      var list = box.find('.message-list-items').empty();
      $.each(rows || [], function(i, row){
        row = fn('$!MessageListUI_fnConvertData', row, row);
        $('<li/>').attr('data-id', fn('$!MessageListUI_fnUuid', row, row['$!MessageListUI_idProperty']))
          .html([fn('$!MessageListUI_fnIcon', row, ''), fn('$!MessageListUI_fnSender', row, ''), fn('$!MessageListUI_fnTitle', row, ''),
            fn('$!MessageListUI_fnDate', row, ''), fn('$!MessageListUI_fnFlag', row, ''), fn('$!MessageListUI_fnFile', row, '')].join(' '))
          .appendTo(list);
      });
    });
  };
  box.find('input[name=keyword]').change(function(){ load(0, 20); });
  load(0, 20);
});
</script>
