<div class="captcha-form">
<img src="$!ctx.path/$!ctx.firmPrefix/system/captcha.iws" alt="captcha"/>
<input type="text" name="captcha" value="" autocomplete="off"/>
</div>
